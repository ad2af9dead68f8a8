/*
 * Reformats an EditText's text after every edit: spaces are stripped, letters upper-cased, spaces
 * put back at fixed group boundaries, and the result cut to the length limit. The text is then
 * written back with the cursor at the end. bind installs the length filter and the watcher
 * together.
 */
package com.chinaums.face.sdk.util;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows an ID number in groups of 3, 3, 4, 4 and 4 characters, so 18 characters take 22 with
 * their spaces. A lower-case x becomes X; masking stars are kept as they are.
 */
public class IDCardTextWatcher implements TextWatcher {

    /**
     * Indices in the space-free text before which a space goes, so 110101199001011234 becomes 110
     * 101 1990 0101 1234.
     */
    private static final int[] GROUP_ENDS = {3, 6, 10, 14};
    private final EditText editText;
    private final int maxLength;
    /**
     * Set while this watcher rewrites the text, because that rewrite calls afterTextChanged again.
     */
    private boolean formatting;

    private IDCardTextWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
    }

    /**
     * setFilters replaces any filters the field already had with this single length filter.
     */
    public static void bind(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.addTextChangedListener(new IDCardTextWatcher(editText, maxLength));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String raw = s.toString().replace(" ", "").toUpperCase();
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            for (int end : GROUP_ENDS) {
                if (i == end) {
                    formatted.append(' ');
                }
            }
            formatted.append(raw.charAt(i));
        }
        if (formatted.length() > maxLength) {
            formatted.setLength(maxLength);
        }
        // Skipping equal text avoids a rewrite and a cursor jump when nothing changed.
        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            editText.setSelection(s.length());
        }
    }
}
