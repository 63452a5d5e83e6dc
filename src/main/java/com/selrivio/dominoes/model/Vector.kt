/*
 * Integer 2D point with copy and zero constructors. add, sub and halfVec return new Vectors and
 * leave both operands unchanged.
 */
package com.selrivio.dominoes.model

import kotlin.math.roundToInt

class Vector(var x: Int, var y: Int) {
    constructor(vec: Vector) : this(vec.x, vec.y)

    constructor() : this(0, 0)

    override fun toString(): String {
        return x.toString() + "  " + y
    }

    fun add(vec: Vector): Vector {
        return Vector(x + vec.x, y + vec.y)
    }

    /**
     * Halves the argument, not this vector, and rounds ties upward: 5 becomes 3 and -5 becomes -2.
     */
    fun halfVec(vec: Vector): Vector {
        return Vector((vec.x / 2.0f).roundToInt(), (vec.y / 2.0f).roundToInt())
    }

    fun sub(vec: Vector): Vector {
        return Vector(x - vec.x, y - vec.y)
    }
}
