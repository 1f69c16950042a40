/*
 * Draws a horizontal storage-usage bar on a SurfaceView: a background rectangle in the free color,
 * overlaid left to right by colored segments sized by their share of total capacity.
 * surfaceCreated reads the total capacity, the view size and builds the background paint, then
 * draws; setSegments stores segments and redraws. Before surfaceCreated runs, paint is null and
 * drawSegments returns without drawing, so segments set early appear once the surface exists.
 */
package com.smart.p2p.superfile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.smart.p2p.superfile.R;
import com.smart.p2p.superfile.util.FileUtils;

/**
 * 文件管理工具的容量构成图。
 */
public class CapacityDistributedView extends SurfaceView implements SurfaceHolder.Callback{

	/**
	 * color is an ARGB int given to Paint.setColor; size must use the same unit as totalCapacity,
	 * since it is divided by it.
	 */
	public static final class CapacitySegment{
		
		public CapacitySegment(int color , float size) {
			this.color = color;
			this.size = size;
		}
		
		/**
		 * 颜色
		 */
		public int color;
		
		/**
		 * 尺寸
		 */
		public float size;
	}
	
	
	/**
	 * Every constructor registers this view for surface callbacks, which is what triggers the
	 * first real draw.
	 */
	@SuppressWarnings("deprecation")
	public CapacityDistributedView(Context context) {
		super(context);
		
		//初始化
		this.holder = getHolder();
		this.holder.addCallback(this);
	}
	
	public CapacityDistributedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		//初始化
		this.holder = getHolder();
		this.holder.addCallback(this);
	}

	public CapacityDistributedView(Context context, AttributeSet attrs,  
            int defStyle) { 
		super(context, attrs, defStyle); 
        
		//初始化
		this.holder = getHolder();
		this.holder.addCallback(this);
	} 
	
	/**
	 * 总容量
	 */
	long totalCapacity;
	
	/**
	 * 容量分布图宽高
	 */
	float width,height;
	
	//画笔
	Paint paint;
	
	/**
	 * 画板
	 */
	Canvas canvas;
	
	//绘图容器
	SurfaceHolder holder;
	
	//容量分布区域
	CapacitySegment[] segments;
	
	//设置分布
	public void setSegments(CapacitySegment... segments){
		// Redraws at once; if the surface is not ready nothing is drawn, but the array is kept for
		// the draw in surfaceCreated.
		this.segments = segments;
		drawSegments();
	}
	
	/**
	 * 绘制容量分布
	 */
	void drawSegments(){
		try{
			canvas = holder.lockCanvas();
			//绘制背景：
			if(canvas!=null && paint!=null){
				canvas.drawRect(0, 0, width, height, paint);
			}else{
				return;
			}
			//绘制使用情况
			if(segments!=null && segments.length>0){
				// currentSize is the running left edge in pixels, so segments stack in array
				// order; sizes summing past totalCapacity run beyond the right edge and are
				// clipped.
				float currentSize = 0;
				for(CapacitySegment segment : segments){
					Paint p = new Paint();
					p.setAntiAlias(true);
					p.setColor(segment.color);
					// Float division: size 250 of capacity 1000 on a 400px view gives 100px; a
					// totalCapacity of 0 yields infinite or NaN widths, not an exception.
					float w = (segment.size / totalCapacity) * width;
					canvas.drawRect(currentSize, 0, currentSize + w, height, p);
					currentSize+=w;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				// The early return above still reaches this block, so a canvas that was locked is
				// always posted.
				if(canvas!=null)
					holder.unlockCanvasAndPost(canvas);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		//存储空间总量
		this.totalCapacity = FileUtils.getTotalCapacity();
		//绘制容量分布图
		width = getWidth();
		// Size is captured only here; surfaceChanged is empty, so later resizes do not update
		// width and height.
		height = getHeight();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.free_type));
		//绘制分布
		drawSegments();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
