/*
 * Declares an empty game object type with no fields or methods.
 */
package com.velvovan.dcgt.gamesystem;

public class GameObject {
}
