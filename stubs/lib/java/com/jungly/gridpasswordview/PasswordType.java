// A small replacement for gridpasswordview's PasswordType (no registry serves the library),
// written from this app's callers: they use NUMBER only.
package com.jungly.gridpasswordview;

public enum PasswordType {
    NUMBER
}
