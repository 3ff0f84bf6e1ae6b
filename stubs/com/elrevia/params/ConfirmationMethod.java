// Stand-in for com.elrevia.params.ConfirmationMethod (Elrevia/LEGIC Connect SDK, outside code,
// no registry serves it): how a wallet registration is confirmed; only NONE is used here.
package com.elrevia.params;

public enum ConfirmationMethod {
    NONE
}
