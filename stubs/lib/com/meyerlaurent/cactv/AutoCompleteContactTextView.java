/*
 * Stand-in for com.meyerlaurent.cactv.AutoCompleteContactTextView (ContactsAutoCompleteTextView).
 * Why: the library is not served by any registry here. The app only looks the view up (id
 * ContactNo), reads getText(), sets an editor-action listener and validates it as an EditText,
 * all inherited from AutoCompleteTextView; so this is an AutoCompleteTextView with the view
 * constructors and no contact suggestions (and getText() stays the typed text).
 */
package com.meyerlaurent.cactv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class AutoCompleteContactTextView extends AutoCompleteTextView {

    public AutoCompleteContactTextView(Context context) {
        super(context);
    }

    public AutoCompleteContactTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompleteContactTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
