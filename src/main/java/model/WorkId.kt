/*
 * Value key for a work item; two keys are equal only when both the spec id and the generation
 * match.
 */
package model

data class WorkId(val workSpecId: String, val generation: Int)
