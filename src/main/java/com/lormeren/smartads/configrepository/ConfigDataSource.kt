/*
 * Supplies ConfigData to onSuccess, or calls onFailure, which carries no detail.
 */
package com.lormeren.smartads.configrepository

import com.lormeren.smartads.configrepository.jsonModel.ConfigData

interface ConfigDataSource {
    fun loadConfiguration(onSuccess: (configData: ConfigData) -> Unit, onFailure: () -> Unit)
}
