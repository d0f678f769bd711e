/*
 * Sets notice's endpoint, field and heading in an instance initializer, which runs before onCreate
 * reads them.
 */
package com.melvano.matki;

/**
 * How to Play: the notice screen on howtoplay.php.
 */
public class howot extends notice {
    {
        endpoint = "howtoplay.php";
        field = "text";
        heading = "How to Play";
    }
}
