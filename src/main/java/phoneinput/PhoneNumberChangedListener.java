/*
 * The callback the phone text watcher calls after each handled edit, passing the view's getE164
 * result.
 */
package phoneinput;

/**
 * Told when the phone number field's text changes: the number in E.164 form, or null while the
 * text is no valid number for the selected country.
 */
public interface PhoneNumberChangedListener {
    void onPhoneNumberChanged(String e164);
}
