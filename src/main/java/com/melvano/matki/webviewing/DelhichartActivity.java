/*
 * Sets page before the inherited onCreate loads it under constant.project_root.
 */
package com.melvano.matki.webviewing;

public class DelhichartActivity extends DubaichartActivity {
    {
        page = "gali_chart.php";
    }
}
