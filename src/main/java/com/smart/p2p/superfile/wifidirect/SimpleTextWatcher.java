/*
 * Implements every TextWatcher callback as a no-op, so a subclass overrides only the callbacks it
 * needs and inherits empty bodies for the rest.
 */
package com.smart.p2p.superfile.wifidirect;

import android.text.Editable;
import android.text.TextWatcher;

public class SimpleTextWatcher implements TextWatcher {
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
