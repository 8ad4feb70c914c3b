package com.brivofen.gota.adapters;

/**
 * The destroyed-units list of the attack result screen, which only holds it as a field.
 */
public class DestroyedItemsAdapter {
}
