/*
 * Popup that reads a new password and its confirmation and passes both to the controller. clickOk
 * copies each field's text into its own char array, clears both fields, and sends a
 * ChoosePasswordReturn. Comparing the two values is left to whoever receives that result. Back
 * reports a cancel.
 */
package br.com.jalvalor.icpm.android.view;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import br.com.jalvalor.icpm.android.R;
import br.com.jalvalor.icpm.mobile.view.ChoosePasswordReturn;
import br.com.jalvalor.icpm.mobile.view.ViewType;

public class ChoosePasswordActivity extends PopupActivity {

    private SafeEditTextSwitcher passwdField;
    private SafeEditTextSwitcher confirmField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_password);

        passwdField = SafeEditTextSwitcher.getInstance(this, R.id.choose_password_input_password);
        confirmField = SafeEditTextSwitcher.getInstance(this, R.id.choose_password_input_confirm);
        // The keyboard action on the confirmation field is wired to a listener built with the
        // method name clickOk.
        confirmField.getEditText().setOnEditorActionListener(new BaseActivity.ReflectiveEditorActionListener("clickOk"));

        if (parameters != null) {
            updateTexts(null);
        }
    }

    @Override
    public void refresh() {}

    public void clickOk(View v) {
        Editable passwdEditText = passwdField.getEditText().getText();
        Editable confirmEditText = confirmField.getEditText().getText();

        // The text is copied with getChars into arrays sized to each field's length, so an empty
        // field gives an empty array.
        char[] passwd = new char[passwdEditText.length()];
        char[] confirm = new char[confirmEditText.length()];

        passwdEditText.getChars(0, passwd.length, passwd, 0);
        confirmEditText.getChars(0, confirm.length, confirm, 0);

        // Both fields are cleared before the controller is called, so the entered text no longer
        // sits in the widgets.
        passwdField.clearText();
        confirmField.clearText();

        parameters.getController().ok(new ChoosePasswordReturn(passwd, confirm));
    }

    public void clickBack(View v) {
        parameters.getController().cancel(null);
    }

    @Override
    public ViewType getType() {
        return ViewType.CHOOSE_PASSWORD;
    }

}
