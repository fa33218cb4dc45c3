/*
 * Stand-in for com.basgeekball.awesomevalidation.ValidationStyle (AwesomeValidation library).
 * Why: the library is not served by any registry here. The app only uses BASIC (the error text is
 * shown with EditText.setError).
 */
package com.basgeekball.awesomevalidation;

public enum ValidationStyle {
    BASIC
}
