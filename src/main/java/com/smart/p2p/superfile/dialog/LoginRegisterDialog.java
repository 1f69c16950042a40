/*
 * Both buttons go through send, which checks the two fields, builds a form body and queues it with
 * RequestManager, with a ResponseHandler wrapping this dialog as the callback. Replies come back
 * through the RequestCallback methods. onSuccess stores the parsed fields and closes the dialog.
 * Any parse or storage failure there is routed into onError2, so the listener hears false. On
 * failure the dialog stays open, so the user can retry.
 */
package com.smart.p2p.superfile.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.smart.p2p.superfile.R;
import com.smart.p2p.superfile.request.RequestCallback;
import com.smart.p2p.superfile.request.RequestManager;
import com.smart.p2p.superfile.request.Response;
import com.smart.p2p.superfile.request.ResponseHandler;
import com.smart.p2p.superfile.util.AppUtils;
import com.smart.p2p.superfile.util.SystemConfigDao;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Signs in or registers an account at the sign-in address (R.string.sign_in_url, + "/login" or
 * "/register"). The answer's uid, usrName and token go into SYSTEM_CONFIG_TABLE, then the listener
 * hears whether it worked.
 */
public class LoginRegisterDialog extends BaseDialog implements RequestCallback {

    String url;
    Listener listener;
    EditText accountView, passwordView;
    /**
     * Created at field initialization with this dialog as its callback, before the constructor
     * body runs.
     */
    ResponseHandler handler = new ResponseHandler(this);

    public LoginRegisterDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
        // Read once; send appends "/login" or "/register" to it for each request.
        url = context.getString(R.string.sign_in_url);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_login_register, null);
        setMarginLayout(context);
        setContentView(contentView, layoutParams);
        accountView = contentView.findViewById(R.id.account);
        passwordView = contentView.findViewById(R.id.password);
        contentView.findViewById(R.id.login).setOnClickListener(this);
        contentView.findViewById(R.id.register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login:
                send("/login");
                break;
            case R.id.register:
                send("/register");
                break;
        }
    }

    /**
     * Posts the account and the MD5 hex of the password as a form body.
     */
    private void send(String path) {
        String account = accountView.getText().toString();
        String password = passwordView.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            AppUtils.showToast(context, R.string.input_account_pass);
            return;
        }
        try {
            // The account is URL-encoded. The MD5 hex holds only 0-9 and a-f, so it needs no
            // encoding. The plain password does not go into the body.
            String params = "account=" + URLEncoder.encode(account, "UTF-8") + "&password=" + AppUtils.md5Hex(password);
            RequestManager.getInstance().addRequest(url + path, params, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(Response response) {
        try {
            // The body is decoded as UTF-8 and must be a JSON object, or the catch below treats
            // the reply as a failure.
            JSONObject json = new JSONObject(new String(response.getBody(), "UTF-8"));
            ContentValues values = new ContentValues();
            values.put("uid", json.optString("uid"));
            // getString throws when usrName is absent, while uid and token fall back to "" through
            // optString. A reply without usrName therefore counts as a failure, and nothing is
            // stored.
            values.put("usrName", json.getString("usrName"));
            values.put("token", json.optString("token"));
            SystemConfigDao.updateSystemConfig(values);
        } catch (Exception e) {
            e.printStackTrace();
            // The return skips the success toast and the dismissal.
            onError2(response);
            return;
        }
        AppUtils.showToast(context, R.string.login_success);
        dismiss();
        if (listener != null) {
            listener.onResult(true);
        }
    }

    /**
     * "Net Err" is RequestTask's body when the server could not be reached; any other failure is
     * the server refusing the account or password.
     */
    @Override
    public void onError2(Response response) {
        // A null body, or any body other than that exact text, is reported as a refusal. The body
        // is decoded with the platform's default charset here.
        boolean offline = response.getBody() != null && "Net Err".equals(new String(response.getBody()));
        AppUtils.showToast(context, offline ? R.string.login_net_err : R.string.login_refused);
        if (listener != null) {
            listener.onResult(false);
        }
    }

    @Override
    public void onFinish(Response response) {
    }

    public interface Listener {
        void onResult(boolean rs);
    }
}
