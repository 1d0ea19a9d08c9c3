/*
 * Writes a config JSON into the default shared preferences under the key
 * SharedPreferencesConfigDataSource reads, loads it back through that source's success callback,
 * maps it with AdModelMapper and checks the standard, interstitial and rewarded properties that
 * result. The JSON literal uses single quotes, which are turned into double quotes before saving.
 */
package com.lormeren.smartads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.lormeren.smartads.adloader.policy.NetworkProviderPolicy;
import com.lormeren.smartads.adloader.policy.SatisfactoryLevelPolicy;
import com.lormeren.smartads.configrepository.SharedPreferencesConfigDataSource;
import com.lormeren.smartads.configrepository.jsonModel.ConfigData;
import com.lormeren.smartads.entity.AdModel;
import com.lormeren.smartads.entity.AdModelMapper;
import com.lormeren.smartads.entity.AttributeModel.KnownAttributes;
import com.lormeren.smartads.entity.AttributeModelListExtensionKt;
import com.lormeren.smartads.entity.InterstitialPropertiesModel;
import com.lormeren.smartads.entity.NetworkModel;
import com.lormeren.smartads.entity.RequestCounterModel;
import com.lormeren.smartads.entity.StandardPropertiesModel;

import java.util.Arrays;
import java.util.Collections;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A cached SmartAds config JSON read back and mapped to the ad model. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigMappingTest {

    /**
     * Standard format: one active placement and one tag, whose value is URL-encoded and carries
     * maxRequests and cooldown besides the tag itself. Fullscreen: two placements, one of them
     * inactive, and two networks. The rewardedVideo waterfall has an id but no name.
     */
    private static final String CONFIG = "{'configurationVersion':7,'environment':'QA',"
            + "'standard':{'waterfall':{'name':'banners','id':1,'attributes':[{'name':'retry_delay_sec','value':'20','validatorType':'NUMERIC'}]},"
            + "'placements':[{'name':'INGAME_SP','active':true,'attributes':[]}],"
            + "'globalTagList':[{'network':'LORMEREN_TEST','value':'tag%3Dbanner%26maxRequests%3D3%26cooldown%3D60'}],"
            + "'attributes':[{'name':'standard_preload','value':'1','validatorType':'BOOLEAN_VALUE'}]},"
            + "'fullscreen':{'waterfall':{'name':'gates','id':2,'attributes':[{'name':'satisfactory_level','value':'1','validatorType':'NUMERIC'},"
            + "{'name':'must_show_adnetworks','value':'ADMOB','validatorType':'TEXT'}]},"
            + "'placements':[{'name':'MATCH_START','active':true,'attributes':[{'name':'probability','value':'40','validatorType':'NUMERIC'}]},"
            + "{'name':'SWITCHED_OFF','active':false,'attributes':[]}],"
            + "'globalTagList':[{'network':'ADMOB','value':'ca-app-pub-1/2'},{'network':'LORMEREN_TEST','value':'tag=gate'}],'attributes':[]},"
            + "'rewardedVideo':{'waterfall':{'id':3,'attributes':[]},'placements':[],'globalTagList':[],'attributes':[]}}";

    @Test
    public void cachedConfigMapsToFormatsPlacementsAndNetworks() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ARSavedJsonStringKey", CONFIG.replace('\'', '"')).commit();
        // A one-element array lets the lambda pass its result out, since a lambda cannot assign a
        // local variable.
        ConfigData[] read = new ConfigData[1];
        // The test relies on the success callback running before loadConfiguration returns, since
        // read[0] is used right after; the failure callback does nothing.
        new SharedPreferencesConfigDataSource(app).loadConfiguration(data -> {
            read[0] = data;
            return Unit.INSTANCE;
        }, () -> Unit.INSTANCE);

        AdModel model = AdModelMapper.INSTANCE.fromConfigDataToAdModel(read[0]);

        assertEquals(7, model.getConfigVersion());
        StandardPropertiesModel standard = model.getStandardProperties();
        assertEquals(Collections.singletonList("INGAME_SP"), standard.getPlacements());
        // The tag value is URL-decoded to tag=banner&maxRequests=3&cooldown=60 and only its tag
        // part is kept as the tag.
        assertEquals(Collections.singletonList("tag=banner"), standard.getTags());
        // maxRequests 3 and cooldown 60 from that same tag become the request counter, keyed by
        // the tag's network.
        assertEquals(new RequestCounterModel(3, 60), standard.getNetworkRequestCounterConfigs().get(NetworkModel.LORMEREN_TEST));
        assertTrue(AttributeModelListExtensionKt.getBoolean(standard.getAttributes(), KnownAttributes.STANDARD_PRELOAD));
        assertEquals(20, AttributeModelListExtensionKt.getInt(standard.getWaterfallModel().getAttributes(), KnownAttributes.RETRY_DELAY_SEC));

        InterstitialPropertiesModel gates = model.getInterstitialProperties();
        // SWITCHED_OFF is inactive, so only MATCH_START is expected.
        assertEquals(Collections.singletonList("MATCH_START"), gates.getPlacements());
        // MATCH_START's probability attribute of 40 becomes its display probability, one entry for
        // each active placement.
        assertEquals(Collections.singletonList(40), gates.getDisplayProbabilities());
        assertEquals(Arrays.asList("ADMOB", "LORMEREN_TEST"), gates.getNetWorks());
        // One policy for each waterfall attribute: satisfactory_level gives the first and
        // must_show_adnetworks the second.
        assertEquals(2, gates.getSatisfactionPolicies().size());
        assertTrue(gates.getSatisfactionPolicies().get(0) instanceof SatisfactoryLevelPolicy);
        assertTrue(gates.getSatisfactionPolicies().get(1) instanceof NetworkProviderPolicy);

        // A waterfall without a name gives that format no waterfall, so no controller is built.
        assertNull(model.getRewardedProperties().getWaterfallModel());
    }
}
