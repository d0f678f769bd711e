/*
 * Sets page before the inherited onCreate loads it under constant.project_root.
 */
package com.melvano.matki.webviewing;

public class SitarachartActivity extends DubaichartActivity {
    {
        page = "sitara_chart.php";
    }
}
