/*
 * Function0 that builds a new settings or repository object from the SummaryHolder's context on
 * every call: index 0 gives IptvSettings, 1 gives AddonRepository, and any other value gives
 * CredentialsPrefs.
 */
package app.settings;


import core.SummaryHolder;

import kotlin.jvm.functions.Function0;

import app.settings2.AddonRepository;
import app.settings2.CredentialsPrefs;
import app.settings2.IptvSettings;

public final class ProviderFactory implements Function0 {

    public final SummaryHolder module;
    public final int index;

    public ProviderFactory(SummaryHolder summaryHolder, int i) {
        super();
        this.index = i;
        this.module = summaryHolder;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return new IptvSettings(this.module.context);
            case 1:
                return new AddonRepository(this.module.context);
            default:
                return new CredentialsPrefs(this.module.context);
        }
    }
}
