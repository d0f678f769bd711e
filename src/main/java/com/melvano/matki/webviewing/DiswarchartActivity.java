/*
 * Sets page before the inherited onCreate loads it under constant.project_root.
 */
package com.melvano.matki.webviewing;

public class DiswarchartActivity extends DubaichartActivity {
    {
        page = "desawar_chart.php";
    }
}
