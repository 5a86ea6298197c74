package com.velvovan.dcgt.gamesystem;

/** How a game object's bubble is shown: still, or pulsing in scale while shown. */
public enum GAMEOBJECT_BUBBLESTYLE {
	GAMEOBJECT_BUBBLESTYLE_NORMAL,
	GAMEOBJECT_BUBBLESTYLE_LOOPSCALE
}
