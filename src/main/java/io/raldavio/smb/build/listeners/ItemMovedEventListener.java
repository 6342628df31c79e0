/*
 * Keeps stored scopes in step with Bamboo when a plan is moved: each ChainMovedEvent passes the
 * plan's old and new key strings to the repository's moveScope.
 */
package io.raldavio.smb.build.listeners;

import com.atlassian.bamboo.chains.events.ChainMovedEvent;
import com.atlassian.bamboo.plan.PlanKey;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.spring.scanner.annotation.component.BambooComponent;
import com.atlassian.plugin.spring.scanner.annotation.imports.BambooImport;

import io.raldavio.smb.repositories.SourceRepository;

import org.springframework.beans.factory.annotation.Autowired;

@BambooComponent("itemMovedEventListener")
public class ItemMovedEventListener extends BaseEventListener {
    private final SourceRepository sourceRepository;

    @Autowired
    public ItemMovedEventListener(
            @BambooImport EventPublisher eventPublisher,
            SourceRepository sourceRepository
    ) {
        super(eventPublisher);
        this.sourceRepository = sourceRepository;
    }

    @EventListener
    public void onChainMoved(ChainMovedEvent event) {
        PlanKey originalPlanKey = event.getOriginalPlanKey();
        PlanKey newPlanKey = event.getNewPlanKey();
        // The original key goes first and the new key second; swapping them would aim the move at
        // a key that has no stored scope yet.
        this.sourceRepository.moveScope(originalPlanKey.getKey(), newPlanKey.getKey());
    }
}
