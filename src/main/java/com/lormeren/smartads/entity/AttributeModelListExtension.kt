/*
 * Typed readers over a list of attribute models: each one finds the first entry whose name equals
 * the known attribute's paramName and returns its value if it has the expected type. A missing
 * entry or a value of another type logs a warning and falls back to the attribute's defaultValue.
 * The Int and Long readers share getAsNumber and convert its result afterwards.
 */
package com.lormeren.smartads.entity

import com.lormeren.appengine.log.Logger

private val logger = Logger.getLogger("SmartAds", AdModelMapper::class.java.name)

/**
 * A fractional value is truncated, so 2.7 yields 2.
 */
fun List<AttributeModel<*>>.getInt(attribute: AttributeModel.KnownAttributes) = getAsNumber(attribute).toInt()

fun List<AttributeModel<*>>.getLong(attribute: AttributeModel.KnownAttributes) = getAsNumber(attribute).toLong()

private fun List<AttributeModel<*>>.getAsNumber(attribute: AttributeModel.KnownAttributes) =
        try {
            // first throws NoSuchElementException when no name matches, and the catch below turns
            // that into the default; with duplicate names only the earliest entry counts.
            val value = first { it.name == attribute.paramName }.value
            value as? Number ?: run {
                logger.warn("Attribute \"${attribute.paramName}\" is not a number")
                // The default is cast without a check, so it must itself be a Number.
                attribute.defaultValue as Number
            }
        } catch (exception: NoSuchElementException) {
            logger.warn("Attribute \"${attribute.paramName}\" not found")
            attribute.defaultValue as Number
        }

fun List<AttributeModel<*>>.getString(attribute: AttributeModel.KnownAttributes) =
        try {
            val value = first { it.name == attribute.paramName }.value
            value as? String ?: run {
                logger.warn("Attribute \"${attribute.paramName}\" is not a string")
                attribute.defaultValue as String
            }
        } catch (exception: NoSuchElementException) {
            logger.warn("Attribute \"${attribute.paramName}\" not found")
            attribute.defaultValue as String
        }

fun List<AttributeModel<*>>.getBoolean(attribute: AttributeModel.KnownAttributes) =
        try {
            val value = first { it.name == attribute.paramName }.value
            value as? Boolean ?: run {
                logger.warn("Attribute \"${attribute.paramName}\" is not a boolean")
                attribute.defaultValue as Boolean
            }
        } catch (exception: NoSuchElementException) {
            logger.warn("Attribute \"${attribute.paramName}\" not found")
            attribute.defaultValue as Boolean
        }
