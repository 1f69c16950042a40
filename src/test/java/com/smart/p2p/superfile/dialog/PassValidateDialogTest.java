/*
 * Checks the password dialog. Confirming with an empty field only toasts and keeps the dialog
 * open. Each typed character is mirrored into the matching child TextView of the ps row.
 * Confirming a password passes the dialog, the lowercase hex MD5 of the text and the file from
 * setFile to the listener, then dismisses the dialog.
 */
package com.smart.p2p.superfile.dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.p2p.superfile.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PassValidateDialogTest {
    @Test
    public void cellsMirrorInputAndMd5ReachesListener() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // Holds the listener's three arguments; got[0] stays null while the listener has not been
        // called.
        Object[] got = new Object[3];
        PassValidateDialog d = new PassValidateDialog(act, (dlg, pas, f) -> {
            got[0] = dlg;
            got[1] = pas;
            got[2] = f;
        });
        File file = new File("x.txt");
        d.setFile(file);
        d.show();
        EditText pass = d.findViewById(R.id.pass);
        LinearLayout ps = d.findViewById(R.id.ps);

        d.findViewById(R.id.comfirm).performClick();
        assertEquals(act.getString(R.string.input_pass), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertNull(got[0]);

        pass.setText("1234567");
        // With "1234567" typed, child 5 shows the sixth character, "6".
        assertEquals("6", ((TextView) ps.getChildAt(5)).getText().toString());
        pass.setText("12");
        assertEquals("1", ((TextView) ps.getChildAt(0)).getText().toString());
        assertEquals("2", ((TextView) ps.getChildAt(1)).getText().toString());
        // Shortening the text to "12" clears the cell after the last character.
        assertEquals("", ((TextView) ps.getChildAt(2)).getText().toString());

        pass.setText("1234");
        d.findViewById(R.id.comfirm).performClick();
        assertSame(d, got[0]);
        // This is the MD5 of "1234" as lowercase hex; the plain password never reaches the
        // listener.
        assertEquals("81dc9bdb52d04dc20036dbd8313ed055", got[1]);
        assertSame(file, got[2]);
        assertFalse(d.isShowing());
    }
}
