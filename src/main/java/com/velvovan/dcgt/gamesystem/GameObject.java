package com.velvovan.dcgt.gamesystem;

/**
 * Common base of the objects that live on the stage (the Pretty* objects): signals such as
 * updateZSignal pass them as GameObject. Their sprite, bubble and signals are held by the
 * subclasses.
 */
public class GameObject {
}
