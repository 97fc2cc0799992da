package com.jalderia.ods.exchange;

import net.cyan.nest.annotation.Bean;

/**
 * 公文交换
 *
 */
@Bean
public class ExchangeComponent implements OdExchangeComponent
{

}
