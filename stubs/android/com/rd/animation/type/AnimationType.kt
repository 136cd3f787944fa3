// Stand-in for PageIndicatorView's animation types; the stand-in view draws every type the same way.
package com.rd.animation.type

enum class AnimationType { NONE, COLOR, WORM, THIN_WORM }
