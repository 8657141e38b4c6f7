/*
 * Lazily builds one shared DispatchConfig (a BitrateStrategy) and one RateConfig (a SpeedMeter),
 * so callers on any thread get the same instances.
 */
package unnamed;

/**
 * 代理信息配置提供类
 */

public class ConfigProvider {
    private static DispatchConfig config;
    private static RateConfig rateConfig;

    public static DispatchConfig getConfig(){
        // The outer check skips the lock once an instance exists. The inner check stops two
        // threads that both saw null from each building one.
        if(config == null){
            synchronized (ConfigProvider.class){
                if(config == null){
                    config = new BitrateStrategy();
                }
            }
        }
        return  config;
    }

    public static RateConfig getRateConfig(){
        if(rateConfig == null){
            synchronized (ConfigProvider.class){
                if(rateConfig == null){
                    rateConfig = new SpeedMeter();
                }
            }
        }
        return rateConfig;
    }
}
