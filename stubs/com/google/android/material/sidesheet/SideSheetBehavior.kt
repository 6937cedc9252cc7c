// Stand-in for Material's side sheet behaviour and its state.
package com.google.android.material.sidesheet

class SideSheetBehavior<V>(var state: Int)
