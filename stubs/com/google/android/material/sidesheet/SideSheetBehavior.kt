// Stand-in for Material's side sheet behaviour; d is its state.
package com.google.android.material.sidesheet

class SideSheetBehavior<V>(var d: Int)
