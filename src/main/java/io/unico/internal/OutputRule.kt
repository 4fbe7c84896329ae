/*
 * Holds one output rule that Gson reads from the JSON keys output, length, insert_policy and
 * transformation, the last through TransformationListAdapter; equality and hashing both use all
 * four fields.
 */
package io.unico.internal

import com.google.gson.annotations.JsonAdapter as b_2
import com.google.gson.annotations.SerializedName as c_2

data class OutputRule private constructor(
	@c_2("output") val output: String,
	@c_2("length") val length: Int,
	@c_2("insert_policy") private var insertPolicy: String,
	@b_2(TransformationListAdapter::class) @c_2("transformation") val transformation: List<Transformation>
) {
	override fun equals(other: Any?): Boolean {
		if (this === other) {
			return true
		}
		if (other !is OutputRule) {
			return false
		}
		if (output != other.output) {
			return false
		}
		if (length != other.length) {
			return false
		}
		if (insertPolicy != other.insertPolicy) {
			return false
		}
		// List equality is element-wise and order-sensitive, so the same transformations in
		// another order make two rules unequal.
		return transformation == other.transformation
	}

	override fun hashCode(): Int {
		var result = output.hashCode()
		result = 31 * result + length
		result = 31 * result + insertPolicy.hashCode()
		result = 31 * result + transformation.hashCode()
		return result
	}
}
