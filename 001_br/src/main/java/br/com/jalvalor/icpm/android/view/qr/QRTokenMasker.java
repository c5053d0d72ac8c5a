/*
 * Reformats an EditText's text into the ###.###.### pattern as the user types. On each change it
 * strips the dots, lays the remaining characters into the '#' slots in order, cuts the result
 * after the last filled slot, and writes it back with the cursor at the end. The last text written
 * is kept, so the change caused by that write-back is recognised and not processed again.
 */
package br.com.jalvalor.icpm.android.view.qr;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class QRTokenMasker implements TextWatcher {

    /**
     * Holds nine slots in three groups; characters beyond the ninth are dropped.
     */
    private static final String mask = "###.###.###";
    private EditText editText;
    /**
     * Raw text of the current edit; after the dots are stripped it holds only the characters to
     * place.
     */
    private String currentText;
    private int currentTextIndex;
    /**
     * Last masked text written back to the field; it is null until the first edit.
     */
    private String previousText;

    public QRTokenMasker(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {

        currentText = s.toString();
        currentTextIndex = 0;
        StringBuffer maskedToken = new StringBuffer();

        // Writing back with setText fires this method again with the same text, and the equality
        // check ends that second pass instead of looping.
        if (previousText == null || !previousText.equals(currentText)) {

            maskedToken.append(mask);

            // Stripping dots first stops earlier inserted dots, or ones the user typed, from
            // taking a '#' slot.
            currentText = removePoint(currentText);

            for (int i =0; i < maskedToken.length(); i++) {

                if (maskedToken.charAt(i) == '#') {
                    // When the input runs out, the remaining slots keep their '#', which marks
                    // where the result is cut.
                    if (currentTextIndex < currentText.length()) {
                        maskedToken.setCharAt(i, currentText.charAt(currentTextIndex));
                        currentTextIndex++;
                    }
                }
            }

            // For example, "12345" fills to "123.45#.###" and is cut to "123.45", while "123"
            // fills to "123.###.###" and is cut to "123", so a dot shows only once a character
            // follows it. Empty input gives "".
            CharSequence masString = maskedToken.subSequence(0, getFinalMaskedTokenIndex(maskedToken));
            previousText = masString.toString();
            editText.setText(masString.toString());
            // Puts the cursor after the last character of the rewritten text.
            editText.setSelection(masString.length());
        }
    }

    // Index of the first unfilled '#', stepping back over a preceding '.'; the full length if all are filled
    private int getFinalMaskedTokenIndex(StringBuffer maskedToken) {

        int finalMaskedTokenIndex = maskedToken.length();

        for (int i = 0; i < maskedToken.length(); i++) {
            if (maskedToken.charAt(i) == '#') {
                finalMaskedTokenIndex = i;

                if (finalMaskedTokenIndex > 0) {
                    if (maskedToken.charAt(finalMaskedTokenIndex - 1) == '.') {
                        finalMaskedTokenIndex--;
                    }
                }
                break;
            }
        }

        return finalMaskedTokenIndex;
    }

    private String removePoint(String p) {
        // The bracket class matches a literal dot, so "123.45" becomes "12345".
        String novaSt = p.replaceAll("[.]", "");
        return novaSt;
    }
}
