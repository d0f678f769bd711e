/*
 * Sets ledger's endpoint and heading in an initialiser, which runs before ledger's onCreate.
 */
package com.melvano.matki;

/**
 * Balance Enquiry: the ledger screen on transactions.php (every wallet entry).
 */
public class transactions extends ledger {
    {
        endpoint = "transactions.php";
        heading = "Balance Enquiry";
    }
}
