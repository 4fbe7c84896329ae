/*
 * Acts as a function from context, config and action to an ActionProcessor, delegating all
 * construction to ActionProcessor.create.
 */
package io.unico.internal

import android.content.Context
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.OzConfig

internal object ConfigFactory : (Context, OzConfig, OzAction) -> ActionProcessor {
    override fun invoke(context: Context, config: OzConfig, action: OzAction): ActionProcessor =
        ActionProcessor.create(context, config, action)
}
