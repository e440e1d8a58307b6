/*
 * Checks the numeric, case-insensitive text and empty-value branches of Comparador with single
 * calls.
 */
package utilidades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ComparadorTest {

    @Test
    public void comparaNumerosTextoSinMayusculasYVaciosPrimero() {
        Comparador c = new Comparador();
        assertTrue(c.compare("900.00", "1000.00") < 0);
        assertTrue(c.compare("10", "9") > 0);
        // Text branch: "PENDIENTE" sorts after "en stock" because P follows E when case is
        // ignored.
        assertTrue(c.compare("PENDIENTE", "en stock") > 0);
        assertEquals(0, c.compare("Juan Perez", "JUAN PEREZ"));
        assertTrue(c.compare(null, "0.00") < 0);
        assertTrue(c.compare("A", "") > 0);
        assertEquals(0, c.compare(null, ""));
    }
}
