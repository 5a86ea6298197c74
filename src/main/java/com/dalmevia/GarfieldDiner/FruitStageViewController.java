package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgt.stage.StageViewController;

/** The diner's stage view controller: the framework's, as it is. */
public class FruitStageViewController extends StageViewController {
}
