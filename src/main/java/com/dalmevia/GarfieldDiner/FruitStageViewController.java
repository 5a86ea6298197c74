/*
 * A subclass of StageViewController that adds no members and keeps all of its behaviour.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgt.stage.StageViewController;

public class FruitStageViewController extends StageViewController {
}
