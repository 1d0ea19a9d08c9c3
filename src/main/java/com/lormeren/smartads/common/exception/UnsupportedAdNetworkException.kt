/*
 * Unchecked exception whose message names the network and the ad type's log value.
 */
package com.lormeren.smartads.common.exception

import com.lormeren.smartads.entity.AdTypeModel

class UnsupportedAdNetworkException(networkName: String, adType: AdTypeModel) :
    RuntimeException("Network $networkName does not support ${adType.logValue} ads")
