/*
 * Builds kotlinx serializers for a runtime KType by recursing over its type arguments. Standard
 * collection, map, entry, pair, triple and array classes map onto the library's built-in
 * serializers, and other classes fall back to generated or contextual ones. Helpers box an
 * exception as an internal Result.Failure and rethrow it later, reject Long values that don't fit
 * an Int, and run a coroutine block in place, completing its ScopeCoroutine with the outcome.
 * Shared instances and an attribute id array are exposed as static fields.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.serialization

import com.nortalia.android.R

import jc.k1_2
import jc.l1_2
import jc.m1_2

import kotlin.collections.collectionSizeOrDefault
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.reflect.KClass
import kotlin.reflect.KType

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.Symbol
import kotlinx.coroutines.unboxState

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ArraySerializer
import kotlinx.serialization.builtins.MapEntrySerializer
import kotlinx.serialization.builtins.PairSerializer
import kotlinx.serialization.builtins.TripleSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.HashMapSerializer
import kotlinx.serialization.internal.HashSetSerializer
import kotlinx.serialization.internal.LinkedHashMapSerializer
import kotlinx.serialization.internal.LinkedHashSetSerializer
import kotlinx.serialization.internal.constructSerializerForGivenTypeArgs
import kotlinx.serialization.internal.kclass
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.serializer
import kotlinx.serialization.serializerOrNull

import nb.f80
import nb.ib_2
import nb.xa_2
import nb.ya_2
import nb.zb_2

import yb.fb_2

open class SerializerHelper : k1_2, ya_2 {

    companion object {

        /**
         * The two ids are kept in a fixed order, so readers pick them by index: 0 is
         * implementationMode and 1 is scaleType.
         */
        @JvmField
        val attrIds = intArrayOf(R.attr.implementationMode, R.attr.scaleType)
        /**
         * Three separate instances; the class declares no state of its own, so they differ only by
         * identity.
         */
        @JvmField
        val instanceB = SerializerHelper()
        @JvmField
        val instanceC = SerializerHelper()
        @JvmField
        val instanceD = SerializerHelper()
        // Sentinel object standing for a false condition.
        @JvmField
        val conditionFalseMarker: Any = Symbol("CONDITION_FALSE")

        /**
         * The box is returned untyped so that throwOnFailure can later spot it by a type check.
         */
        @JvmStatic
        fun failure(exception: Throwable): Any {
            return Result.Failure(exception)
        }

        /**
         * Always throws. The caller must already have found the value out of range, e.g.
         * (3000000000, "size") gives "Long value 3000000000 of size doesn't fit into 32-bit
         * integer".
         */
        @JvmStatic
        fun rangeError(value: Long, name: String): Nothing {
            throw IllegalArgumentException("Long value " + value + " of " + name + " doesn't fit into 32-bit integer")
        }

        /**
         * Returns null when no serializer is found in non-strict mode. In strict mode a missing
         * argument serializer makes module.serializer throw instead.
         */
        @Suppress("UNCHECKED_CAST")
        @OptIn(InternalSerializationApi::class)
        @JvmStatic
        fun serializerFor(
            module: SerializersModule,
            type: KType,
            strict: Boolean
        ): KSerializer<*>? {
            val rootClass = type.kclass()
            // Nullability is applied only at the end by wrapping, so every lookup below works on
            // the non-null class.
            val nullable = type.isMarkedNullable
            val iterable = type.arguments
            val typeArguments = ArrayList<KType>(iterable.collectionSizeOrDefault(10))
            val iterator = iterable.iterator()
            while (iterator.hasNext()) {
                val argumentType = iterator.next().type
                // A star projection has no type, so List<*> fails here.
                if (argumentType == null) throw IllegalArgumentException("Star projections in type arguments are not allowed, but had $type")
                typeArguments.add(argumentType)
            }
            val serializer: KSerializer<*>? = if (typeArguments.isEmpty()) {
                // Plain classes try the generated or built-in serializer first, then the module's
                // contextual one; both may give null.
                rootClass.serializerOrNull() ?: module.getContextual(rootClass)
            } else {
                val serializers = ArrayList<KSerializer<*>>()
                if (!strict) {
                    val argumentIterator = typeArguments.iterator()
                    while (argumentIterator.hasNext()) {
                        val argumentSerializer =
                            serializerFor(module, argumentIterator.next(), false) ?: return null
                        serializers.add(argumentSerializer)
                    }
                } else {
                    val argumentIterator = typeArguments.iterator()
                    while (argumentIterator.hasNext()) {
                        serializers.add(module.serializer(argumentIterator.next()))
                    }
                }
                // Interface types get concrete defaults: List and Collection become ArrayList, and
                // Set and Map become their Linked forms. Only HashSet and HashMap get hash
                // serializers. Serializers are used in argument order, e.g. Map<String, Int> gives
                // [String, Int] as key then value.
                if (rootClass == Collection::class || rootClass == List::class || rootClass == MutableList::class || rootClass == ArrayList::class) {
                    ArrayListSerializer(serializers[0] as KSerializer<Any?>)

                } else if (rootClass == HashSet::class) {
                    HashSetSerializer(serializers[0] as KSerializer<Any?>)

                } else if (rootClass == Set::class || rootClass == MutableSet::class || rootClass == LinkedHashSet::class) {
                    LinkedHashSetSerializer(serializers[0] as KSerializer<Any?>)

                } else if (rootClass == HashMap::class) {
                    HashMapSerializer(
                        serializers[0] as KSerializer<Any?>,
                        serializers[1] as KSerializer<Any?>)

                } else if (rootClass == Map::class || rootClass == MutableMap::class || rootClass == LinkedHashMap::class) {
                    LinkedHashMapSerializer(
                        serializers[0] as KSerializer<Any?>,
                        serializers[1] as KSerializer<Any?>)

                } else if (rootClass == Map.Entry::class) {
                    MapEntrySerializer(
                        serializers[0] as KSerializer<Any?>,
                        serializers[1] as KSerializer<Any?>)

                } else if (rootClass == Pair::class) {
                    PairSerializer(
                        serializers[0] as KSerializer<Any?>,
                        serializers[1] as KSerializer<Any?>)

                } else if (rootClass == Triple::class) {
                    TripleSerializer(
                        serializers[0] as KSerializer<Any?>,
                        serializers[1] as KSerializer<Any?>,
                        serializers[2] as KSerializer<Any?>)

                } else {
                    // The element class comes from the first argument's classifier, e.g.
                    // Array<String> gives ArraySerializer(String::class, String serializer).
                    if (rootClass.java.isArray) {
                        ArraySerializer(
                            typeArguments[0].classifier as KClass<Any>,
                            serializers[0] as KSerializer<Any?>)
                    } else {
                        val serializerArray = serializers.toTypedArray() as Array<KSerializer<Any?>>
                        // The generic constructor with the argument serializers comes first, then
                        // a non-generic lookup, then a contextual provider given the same
                        // serializers.
                        rootClass.constructSerializerForGivenTypeArgs(*serializerArray) ?: rootClass.serializerOrNull()
                        ?: module.getContextual(
                            rootClass,
                            serializers
                        )
                    }
                }
            }
            // E.g. List<Int>? yields the ArrayList serializer of Int made nullable, while a null
            // result stays null.
            return serializer?.let { if (nullable) (it as KSerializer<Any>).nullable else it }
        }

        // Runs the block directly on the coroutine; returns COROUTINE_SUSPENDED while it or its children are still running.
        @JvmStatic
        fun startCoroutine(coroutine: ScopeCoroutine<*>, receiver: Any?, block: Function2<*, *, *>?): Any? {
            // A throw inside the block becomes CompletedExceptionally, so it completes the job
            // like any other failure.
            val result = try {
                @Suppress("UNCHECKED_CAST")
                (block as (Any?, Any?) -> Any?).invoke(receiver, coroutine)
            } catch (e: Throwable) {
                CompletedExceptionally(e)
            }
            val suspended: Any? = COROUTINE_SUSPENDED
            // If the block itself suspended, the coroutine is left running and completes later on
            // resumption.
            if (result !== suspended) {
                val state: Any? = coroutine.makeCompletingOnce(result)
                // COMPLETING_WAITING_CHILDREN means children are still active, so the caller is
                // told to suspend. Any other state is final: a failure rethrows its cause and a
                // value is unboxed.
                if (state !== COMPLETING_WAITING_CHILDREN) {
                    return if (state is CompletedExceptionally) throw state.cause else state.unboxState()
                }
            }
            return suspended
        }

        /**
         * A value that is not a Failure box passes through without effect.
         */
        @JvmStatic
        fun throwOnFailure(value: Any?) {
            if (value is Result.Failure) {
                throw value.exception
            }
        }
    }

    /**
     * Returns what b() yields on the object obtained from fb_2.b.zza_4().
     */
    override fun zza_2(): Any? {
        val instance: l1_2 = m1_2.b
        return fb_2.b.zza_4().b()
    }

    /**
     * Builds a new array on each call, holding a zb_2 followed by an ib_2 made with 0.
     */
    override fun zza(): Array<xa_2> {
        val i = f80.W
        return arrayOf<xa_2>(zb_2(), ib_2(0))
    }
}
