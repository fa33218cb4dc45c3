/*
 * Stand-in for com.basgeekball.awesomevalidation.AwesomeValidation (AwesomeValidation library).
 * Why: the library is not served by any registry here. Small working replacement for the BASIC
 * style: each rule names an EditText (found by id in the activity), a regex the whole text must
 * match, and an error string resource; validate() checks every rule, shows the error text on each
 * failing field (setError) and returns whether all passed; clear() removes the shown errors but
 * keeps the rules.
 */
package com.basgeekball.awesomevalidation;

import android.app.Activity;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AwesomeValidation {

    private static final class Rule {
        final Activity activity;
        final int viewId;
        final Pattern pattern;
        final int errMsgResId;

        Rule(Activity activity, int viewId, Pattern pattern, int errMsgResId) {
            this.activity = activity;
            this.viewId = viewId;
            this.pattern = pattern;
            this.errMsgResId = errMsgResId;
        }

        EditText field() {
            return (EditText) activity.findViewById(viewId);
        }
    }

    private final ValidationStyle style;
    private final List<Rule> rules = new ArrayList<Rule>();

    public AwesomeValidation(ValidationStyle style) {
        this.style = style;
    }

    public void addValidation(Activity activity, int viewId, String regex, int errMsgResId) {
        rules.add(new Rule(activity, viewId, Pattern.compile(regex), errMsgResId));
    }

    /** Checks every rule; failing fields show their error text. True when all fields match. */
    public boolean validate() {
        boolean ok = true;
        for (Rule rule : rules) {
            EditText field = rule.field();
            CharSequence text = field.getText();
            if (!rule.pattern.matcher(text == null ? "" : text).matches()) {
                field.setError(rule.activity.getString(rule.errMsgResId));
                ok = false;
            }
        }
        return ok;
    }

    /** Removes the error texts shown; the rules stay. */
    public void clear() {
        for (Rule rule : rules) {
            EditText field = rule.field();
            if (field != null) {
                field.setError(null);
            }
        }
    }
}
