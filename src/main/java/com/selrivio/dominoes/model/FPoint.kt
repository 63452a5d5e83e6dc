package com.selrivio.dominoes.model

/**
 * A point in board pixels (the engine's tile positions and touch points).
 */
class FPoint(val x: Float, val y: Float)
