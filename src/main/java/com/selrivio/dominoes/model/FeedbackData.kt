/*
 * Immutable pair of a sender email and the feedback text.
 */
package com.selrivio.dominoes.model

class FeedbackData(val email: String, val feedback: String)
