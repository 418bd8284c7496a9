/*
 * Callbacks a presenter uses to report errors and toggle loading in its view.
 */
package com.renrito.deliverypos.screen.base

interface BaseContractView<T> {

    fun loadErrorMessage(message: String?)

    fun showLoading(isOn: Boolean)

}
