/*
 * Checks that Util.formatarHoraDiaHora writes a duration over a day as days plus hours, with the
 * JVM's default time zone set to São Paulo and then restored.
 */
package org.lornevio.controleponto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

/** Formatting of durations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class UtilTest {

	@Test
	public void duracaoEmDiasEHorasNaoDependeDoFuso() {
		TimeZone fuso = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
		try {
			// 26 h 30 min is 95,400,000 ms, which is one day and 02:30.
			long duracao = (26 * 60 + 30) * 60 * 1000L;
			assertEquals("+1d 02:30", Util.formatarHoraDiaHora(RuntimeEnvironment.getApplication(), duracao, true, false));
		} finally {
			TimeZone.setDefault(fuso);
		}
	}
}
