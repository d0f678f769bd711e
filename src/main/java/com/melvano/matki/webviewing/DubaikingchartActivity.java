/*
 * Sets page before the inherited onCreate loads it under constant.project_root.
 */
package com.melvano.matki.webviewing;

public class DubaikingchartActivity extends DubaichartActivity {
    {
        page = "dubaiking_chart.php";
    }
}
