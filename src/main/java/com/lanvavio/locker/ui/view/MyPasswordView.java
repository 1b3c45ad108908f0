/*
 * Contract for a password grid: show or hide the characters, set, clear and read the password,
 * choose the input type, and listen for changes.
 */
package com.lanvavio.locker.ui.view;

import com.jungly.gridpasswordview.PasswordType;

public interface MyPasswordView {
    public void setPasswordVisibility(boolean visible);

    public void togglePasswordVisibility();

    public void clearPassword();

    public void setPassword(String password);

    public void setPasswordType(PasswordType passwordType);

    public String getPassWord();

    public void setOnPasswordChangedListener(MyGridPasswordView.OnPasswordChangedListener listener);
}
