package com.beltalix.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.dp

import com.beltalix.app.data.model.App

/**
 * Shows the New Games heading, then a horizontal row of wide app cards built from newGames.
 */
internal class NewGamesItem(private val newGamesListState: LazyListState, private val newGames: State<List<App>>, private val onAppClick: (String) -> Unit) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C338@15804L25,343@16124L308,339@15858L574:HomeScreen.kt#rltsms")
        // Bit 0 clear means recomposition is not forced. With bit 4 set and the composer allowing
        // it, the whole section is left as last composed.
        if ((changed and 0b0001_0001) == 0b0001_0000 && composer.skipping)
            {
                composer.skipToGroupEnd();
                return Unit
            }
        if (isTraceInProgress())
            traceEventStart(
                -1565925572,
                changed,
                -0b0001,
                "com.beltalix.app.ui.home.HomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:338)"
            );
        // The heading is shown even when the list is empty. The row then holds no cards and no
        // trailing item.
        SectionTitle("New Games", composer, 0b0110);
        val newGamesListState: LazyListState = this.newGamesListState;
        // The row has 20dp at each edge and 16dp between cards, so three cards take their widths
        // plus 40 + 32 = 72dp.
        val contentPadding: PaddingValues = PaddingValues(horizontal = 20.dp);
        val horizontalArrangement: Arrangement.Horizontal = Arrangement.spacedBy(space = 16.dp);
        // This group must close at the endReplaceGroup below, before LazyRow is emitted, or the
        // group nesting no longer matches.
        composer.startReplaceGroup(-501513828);
        sourceInformation(
            composer,
            "CC(remember):HomeScreen.kt#9igjgp"
        );
        // The row block is rebuilt only when the State holder or the click callback changes. The
        // list itself is read from newGames.value inside the block, so list updates do not need a
        // new block.
        val invalid: Boolean = composer.changed(this.newGames) or composer.changed(
            this.onAppClick
        );
        val newGames: State<List<App>> = this.newGames;
        val onAppClick: (String) -> Unit = this.onAppClick;
        var rowContent: Any? = composer.rememberedValue();
        // Composer.Empty means nothing has been stored yet, as on the first composition.
        if (invalid || rowContent == Composer.Empty) {
            rowContent = { lazyRowScope: LazyListScope ->
                val newGamesList: List<App> = newGames.value;
                lazyRowScope.items(
                    newGamesList.size,
                    FeaturedItemKey({ it.id }, newGamesList),
                    FeaturedContentType(NullContentType, newGamesList),
                    composableLambdaInstance(-632812321, true, { itemScope: LazyItemScope, index: Int, itemComposer: Composer, itemChanged: Int ->
                        sourceInformation(itemComposer, "C152@7074L22:LazyDsl.kt#428nma");
                        var dirty: Int = itemChanged;
                        if ((itemChanged and 0b0110) == 0)
                            dirty = dirty or if (itemComposer.changed(itemScope)) 0b0100 else 0b0010;
                        if ((itemChanged and 0b0011_0000) == 0)
                            dirty = dirty or if (itemComposer.changed(index)) 0b0010_0000 else 0b0001_0000;
                        if ((dirty and 0b1001_0011) == 0b1001_0010 && itemComposer.skipping)
                            {
                                itemComposer.skipToGroupEnd();
                                return@composableLambdaInstance;
                            }
                        if (isTraceInProgress())
                            traceEventStart(
                                -632812321,
                                dirty,
                                -0b0001,
                                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                            );
                        // The size, the keys and this lookup all use the same newGamesList, so
                        // index stays within its range.
                        val app: App = newGamesList.get(index);
                        itemComposer.startReplaceGroup(-1688013364);
                        sourceInformation(
                            itemComposer,
                            "C*345@16263L22,345@16236L50:HomeScreen.kt#rltsms"
                        );
                        itemComposer.startReplaceGroup(-1024282533);
                        sourceInformation(itemComposer, "CC(remember):HomeScreen.kt#9igjgp");
                        // The click lambda is kept until the callback or the App instance at this
                        // position changes.
                        val clickInvalid: Boolean = itemComposer.changed(onAppClick) or itemComposer.changedInstance(app);
                        var rememberedClick: Any? = itemComposer.rememberedValue();
                        if (clickInvalid || rememberedClick == Composer.Empty) {
                            // Only the app's id is passed to the caller.
                            rememberedClick = { onAppClick.invoke(app.id) };
                            itemComposer.updateRememberedValue(rememberedClick);
                        }
                        val onClick: () -> Unit = rememberedClick as () -> Unit;
                        itemComposer.endReplaceGroup();
                        WideAppCard(app, onClick, itemComposer, App.`$stable`);
                        itemComposer.endReplaceGroup();
                        if (isTraceInProgress())
                            traceEventEnd();
                    }));
                // A trailing item is added once the row holds ten or more games
                if (newGames.value.size >= 10) {
                    val viewAll: Function3<LazyItemScope, Composer, Int, Unit> = `ComposableSingletons$HomeScreenKt`.`lambda-4`;
                    lazyRowScope.item(
                        content = viewAll
                    );
                }
            }
            composer.updateRememberedValue(rowContent);
        }
        val content: Function1<LazyListScope, Unit> = rowContent as Function1<LazyListScope, Unit>;
        composer.endReplaceGroup();
        // LazyRow gets the remembered block, so an unchanged State holder and callback hand it the
        // same content instance.
        LazyRow(
            null,
            newGamesListState,
            contentPadding,
            false,
            horizontalArrangement,
            null,
            null,
            false,
            content,
            composer,
            0b0110_0001_1000_0000,
            0b1110_1001
        );
        // This end is guarded by the same check as the start, so trace events stay paired.
        if (isTraceInProgress())
            traceEventEnd();
    }
}
