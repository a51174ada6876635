// Stands in for MPAndroidChart's ILineDataSet: the type line charts take their data sets as.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
