package com.beltalix.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.beltalix.app.data.model.App

/**
 * Draws one wide card for items[index]. The index must be below items.size, or get throws.
 */
internal class FeaturedItem(private val items: List<App>, private val onAppClick: (String) -> Unit) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma");
        var dirty: Int = changed;
        // When the caller gave no verdict on scope or index, they are compared here. The higher
        // bit marks a change and the lower bit marks no change.
        if ((changed and 0b0110) == 0)
            dirty = dirty or if (composer.changed(scope)) 0b0100 else 0b0010;
        if ((changed and 0b0011_0000) == 0)
            dirty = dirty or if (composer.changed(index)) 0b0010_0000 else 0b0001_0000;
        // The item is skipped only when recomposition is not forced and both scope and index were
        // found unchanged.
        if ((dirty and 0b1001_0011) == 0b1001_0010 && composer.skipping)
            {
                composer.skipToGroupEnd();
                return Unit
            }
        if (isTraceInProgress())
            traceEventStart(
                -632812321,
                dirty,
                -0b0001,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
            );
        val app: App = this.items.get(index);
        composer.startReplaceGroup(-1687202900);
        sourceInformation(
            composer,
            "C*362@17080L22,362@17053L50:HomeScreen.kt#rltsms"
        );
        composer.startReplaceGroup(-1024256389);
        sourceInformation(composer, "CC(remember):HomeScreen.kt#9igjgp");
        // The click lambda is rebuilt only for a new callback or a different App instance.
        val invalid: Boolean = composer.changed(onAppClick) or composer.changedInstance(app);
        var rememberedClick: Any? = composer.rememberedValue();
        if (invalid || rememberedClick == Composer.Empty) {
            // The lambda captures app, so a click reports this item's id.
            rememberedClick = { onAppClick.invoke(app.id) };
            composer.updateRememberedValue(rememberedClick);
        }
        val onClick: () -> Unit = rememberedClick as () -> Unit;
        composer.endReplaceGroup();
        WideAppCard(app, onClick, composer, App.`$stable`);
        composer.endReplaceGroup();
        if (isTraceInProgress())
            traceEventEnd();
    }
}
