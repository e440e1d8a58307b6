/*
 * Orders table cell values after trimming their text.
 */
package utilidades;

import java.util.Comparator;

/**
 * Compara celdas de un listado: como números cuando ambas lo son, si no como texto sin
 * distinguir mayúsculas; las celdas nulas o vacías van primero.
 */
public class Comparador implements Comparator<Object> {

    @Override
    public int compare(Object o1, Object o2) {
        String a = o1 == null ? "" : o1.toString().trim();
        String b = o2 == null ? "" : o2.toString().trim();
        // compare(null, "0.00") gives Boolean.compare(false, true) = -1, so the empty value comes
        // first; two empty values give 0.
        if (a.isEmpty() || b.isEmpty()) {
            return Boolean.compare(!a.isEmpty(), !b.isEmpty());
        }
        try {
            // Both values must parse: "10" against "9" compares as 10 > 9, whereas as text "10"
            // would come first.
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }
}
