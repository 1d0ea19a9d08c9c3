package com.lormeren.smartads.configrepository.jsonModel

/**
 * How an attribute's text value is read. Gson maps the JSON strings by name, and
 * an unknown one to null, which the mapper skips.
 */
enum class ValidatorType {
    BOOLEAN_VALUE,
    NUMERIC,
    TEXT
}
