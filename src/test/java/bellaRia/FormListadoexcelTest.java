/*
 * Drives the FormListadoexcel dialog against the database from Conexion. Each test reseeds the
 * tables, builds the dialog on the event thread, feeds it a spreadsheet of chassis numbers through
 * its drop target, and then checks the table model, the clipboard, the sorting, or the detail form
 * it opens. Private fields are read by reflection through campo, Swing work runs through enEdt,
 * and windows that appear later are polled with esperar. Every window is disposed after each test,
 * and dc_flete is reread from the database to confirm what the detail form wrote.
 */
package bellaRia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import formularios.CompraVehiculo.FormModificarDetalleChile;

import java.awt.Color;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import jdbc.Conexion;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FormListadoexcelTest {

    /**
     * Column titles the listing table is expected to show, in order; they also form the header
     * line of the clipboard text.
     */
    private static final String[] TITULOS = {"ID COMPRA", "CHASIS", "PRECIO FOB", "DOC JAPON", "OTROS GASTOS",
        "FLETE", "DESCONSOLIDADA", "GARANTIA", "GASTOS LOCALES", "COTIZACION", "TOTAL US", "PROVEEDOR", "ESTADO", "CHOFER"};

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    private FormListadoexcel dialogo;

    @Before
    public void preparar() throws Exception {
        try (Connection conn = Conexion.conectar(); Statement st = conn.createStatement()) {
            // The four tables are emptied and reseeded in one execute call, so every test starts
            // from the same three detalle_compra rows: AAA111, BBB222 and CCC333.
            st.execute("DELETE FROM detalle_compra; DELETE FROM compras; DELETE FROM empleado; DELETE FROM proveedors;"
                    + "INSERT INTO proveedors VALUES (1, 'TOYOTA TSUSHO');"
                    + "INSERT INTO empleado VALUES (7, 'JUAN', 'PEREZ'), (8, 'ANA', 'DIAZ');"
                    + "INSERT INTO compras VALUES (10, 1, 145.3);"
                    + "INSERT INTO detalle_compra VALUES"
                    + " (1, 10, 'AAA111', 1234.5, 300, 25, 40, 15, 60, 1674.5, 7, 1, 0, 80),"
                    + " (2, 10, 'BBB222', 900, 250, 0, 0, 0, 0, 1150, 8, 0, 0, 70),"
                    + " (3, 10, 'CCC333', 500, 100, 0, 0, 0, 0, 600, 7, 1, 1, 10)");
        }
        // The dialog is built on the event thread and is made visible only in the F11 test.
        dialogo = enEdt(() -> new FormListadoexcel(null, false));
    }

    @After
    public void cerrar() throws Exception {
        // Disposing every window keeps dialogs from one test out of the Window.getWindows scans of
        // the next.
        enEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
    }

    @Test
    public void abreConLasCatorceColumnasDelListado() throws Exception {
        JTable tabla = campo(dialogo, "tabla");
        String[] titulos = new String[tabla.getColumnCount()];
        for (int i = 0; i < titulos.length; i++) {
            titulos[i] = tabla.getColumnName(i);
        }
        assertArrayEquals(TITULOS, titulos);
    }

    @Test
    public void listaLosChasisDelExcelEnElOrdenDeLaHoja() throws Exception {
        // The padded " AAA111 " checks that the lookup trims the cell, and XXX000 has no stored
        // row.
        soltar(excel("BBB222", "XXX000", " AAA111 ", "CCC333"));

        JLabel label = campo(dialogo, "label");
        assertEquals("Archivo Excel cargado: lista.xls", label.getText());
        // Rows follow the sheet order, not dc_id order, and amounts appear with two decimals.
        assertArrayEquals(new Object[] {"2", "BBB222", "900.00", "70.00", "0.00", "250.00", "0.00", "0.00", "0.00",
            "145.30", "1150.00", "TOYOTA TSUSHO", "PENDIENTE", "ANA DIAZ"}, fila(0));
        // An unknown chassis still gets a row, holding only the chassis and the NO ENCONTRADO
        // state.
        assertArrayEquals(new Object[] {null, "XXX000", null, null, null, null, null, null, null, null, null, null,
            "NO ENCONTRADO", null}, fila(1));
        assertArrayEquals(new Object[] {"1", "AAA111", "1234.50", "80.00", "25.00", "300.00", "40.00", "15.00",
            "60.00", "145.30", "1674.50", "TOYOTA TSUSHO", "EN STOCK", "JUAN PEREZ"}, fila(2));
        assertEquals("CCC333", fila(3)[1]);
        assertEquals("NO ENCONTRADO", fila(3)[12]);
        assertEquals(4, ((JTable) campo(dialogo, "tabla")).getRowCount());
        assertEquals("4", ((JLabel) campo(dialogo, "txtCantidad")).getText());
    }

    @Test
    public void unArchivoQueNoEsExcelDejaLaTablaYMuestraElError() throws Exception {
        // A valid sheet is loaded first so the test can check that the rejected file leaves those
        // two rows in place.
        soltar(excel("AAA111", "BBB222"));
        File texto = carpeta.newFile("lista.txt");
        soltar(texto);

        JLabel label = campo(dialogo, "label");
        assertEquals("Error: Solo se permiten archivos Excel.", label.getText());
        assertEquals(Color.RED, label.getForeground());
        assertEquals(2, ((JTable) campo(dialogo, "tabla")).getRowCount());
        assertEquals("AAA111", fila(0)[1]);
    }

    @Test
    public void copiarLlevaLaVistaAlPortapapeles() throws Exception {
        soltar(excel("AAA111", "XXX000"));
        JTable tabla = campo(dialogo, "tabla");
        // All three steps run in one event-thread task; jButton1 is clicked first because the sort
        // keys are set through the row sorter it is expected to leave on the table.
        enEdt(() -> {
            ((JButton) campo(dialogo, "jButton1")).doClick();
            // Sorting CHASIS in descending order puts XXX000 before AAA111, so the clipboard text
            // follows the view, not the model.
            tabla.getRowSorter().setSortKeys(List.of(new RowSorter.SortKey(1, SortOrder.DESCENDING)));
            ((JButton) campo(dialogo, "btnImprimir")).doClick();
            return null;
        });

        String[] lineas = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)
                .toString().split("\n");
        // The header plus two rows; split drops the empty string after the final newline.
        assertEquals(3, lineas.length);
        assertEquals(String.join("\t", TITULOS), lineas[0]);
        // Empty cells become empty strings between the tabs, and the trailing tab comes from the
        // empty CHOFER cell.
        assertEquals("\tXXX000\t\t\t\t\t\t\t\t\t\t\tNO ENCONTRADO\t", lineas[1]);
        assertEquals("1\tAAA111\t1234.50\t80.00\t25.00\t300.00\t40.00\t15.00\t60.00\t145.30\t1674.50"
                + "\tTOYOTA TSUSHO\tEN STOCK\tJUAN PEREZ", lineas[2]);
    }

    @Test
    public void f11EnLaTablaCierraElDialogo() throws Exception {
        JTable tabla = campo(dialogo, "tabla");
        enEdt(() -> {
            dialogo.setVisible(true);
            tabla.dispatchEvent(new KeyEvent(tabla, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_F11, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
        // isDisplayable turns false only after dispose, so merely hiding the dialog would fail
        // this check.
        assertFalse(dialogo.isDisplayable());
    }

    @Test
    public void filtroOrdenaLosImportesComoNumerosConElVacioPrimero() throws Exception {
        soltar(excel("AAA111", "XXX000", "BBB222"));
        JTable tabla = campo(dialogo, "tabla");
        enEdt(() -> {
            ((JButton) campo(dialogo, "jButton1")).doClick();
            // One toggle sorts PRECIO FOB in ascending order; as plain text "1234.50" would
            // precede "900.00", so this expected order shows a numeric comparison with the empty
            // cell first.
            tabla.getRowSorter().toggleSortOrder(2);
            return null;
        });
        assertNull(tabla.getValueAt(0, 2));
        assertEquals("900.00", tabla.getValueAt(1, 2));
        assertEquals("1234.50", tabla.getValueAt(2, 2));
    }

    @Test
    public void dobleClicAbreElDetalleYGuardarEscribeEsaFila() throws Exception {
        FormModificarDetalleChile detalle = abrirDetalle();
        // View row 1 is BBB222, dc_id 2, so the form shows that row's values.
        assertEquals("2", texto(detalle, "txtId"));
        assertEquals("BBB222", texto(detalle, "txtChasis"));
        assertEquals("ANA DIAZ", texto(detalle, "txtChofer"));
        assertEquals("TOYOTA TSUSHO", texto(detalle, "txtProveedor"));
        JTextField[] montos = campo(detalle, "montos");
        assertEquals("900.00", montos[0].getText());
        assertEquals("250.00", montos[1].getText());
        assertEquals("1150.00", montos[6].getText());

        enEdt(() -> {
            montos[1].setText("275.5");
            ((JButton) campo(detalle, "btnGuardar")).doClick();
            return null;
        });
        assertFalse(detalle.isDisplayable());
        // "275.5" is stored for dc_id 2 and read back as "275.50", while dc_id 1 keeps its 300.00
        // flete, showing that the update touched only one row.
        assertEquals("275.50", flete(2));
        assertEquals("300.00", flete(1));
    }

    @Test
    public void unImporteNoNumericoNoEscribeNada() throws Exception {
        FormModificarDetalleChile detalle = abrirDetalle();
        JTextField[] montos = campo(detalle, "montos");
        // invokeLater is used, not enEdt: the message dialog is modal, and invokeAndWait would not
        // return until it closed.
        SwingUtilities.invokeLater(() -> {
            montos[1].setText("abc");
            ((JButton) campo(detalle, "btnGuardar")).doClick();
        });
        // The message dialog is found as the showing JDialog whose content pane holds a
        // JOptionPane as its first component.
        JDialog aviso = esperar(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    return (JDialog) w;
                }
            }
            return null;
        });
        assertEquals("El campo FLETE debe ser un número.",
                ((JOptionPane) aviso.getContentPane().getComponent(0)).getMessage());
        enEdt(() -> {
            aviso.dispose();
            return null;
        });
        // The form stays open and dc_id 2 keeps 250.00 because Guardar returns before any database
        // work.
        assertTrue(detalle.isShowing());
        assertEquals("250.00", flete(2));
    }

    /** Suelta el archivo sobre la zona de arrastre, como lo hace el sistema al arrastrar. */
    private void soltar(File archivo) throws Exception {
        JLabel label = campo(dialogo, "label");
        // Offers the file only as javaFileListFlavor, in a one-element list, the shape a system
        // file drop delivers.
        Transferable archivos = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return List.of(archivo);
            }
        };
        enEdt(() -> {
            // drop is called directly on the label's DropTarget, with getTransferable overridden,
            // so no real drag gesture is needed.
            DropTarget destino = label.getDropTarget();
            destino.drop(new DropTargetDropEvent(destino.getDropTargetContext(), new Point(5, 5),
                    DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
                public Transferable getTransferable() {
                    return archivos;
                }
            });
            return null;
        });
    }

    private File excel(String... chasis) throws Exception {
        // Every sheet is written to the same lista.xls, replacing the previous one; the tests
        // expect that name in the label.
        File archivo = new File(carpeta.getRoot(), "lista.xls");
        WritableWorkbook libro = Workbook.createWorkbook(archivo);
        WritableSheet hoja = libro.createSheet("chasis", 0);
        for (int i = 0; i < chasis.length; i++) {
            hoja.addCell(new Label(0, i, chasis[i]));
        }
        libro.write();
        libro.close();
        return archivo;
    }

    /** Lista dos compras y abre con doble clic el detalle de la segunda. */
    private FormModificarDetalleChile abrirDetalle() throws Exception {
        soltar(excel("AAA111", "BBB222"));
        JTable tabla = campo(dialogo, "tabla");
        // Posted with invokeLater so the test thread is not held if the double click opens a modal
        // dialog.
        SwingUtilities.invokeLater(() -> {
            tabla.setRowSelectionInterval(1, 1);
            tabla.dispatchEvent(new MouseEvent(tabla, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2,
                    false));
        });
        // Waits until a showing detail form has its chassis filled in, which happens only after
        // its window-open query.
        return esperar(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof FormModificarDetalleChile && w.isShowing()
                        && !texto((FormModificarDetalleChile) w, "txtChasis").isEmpty()) {
                    return (FormModificarDetalleChile) w;
                }
            }
            return null;
        });
    }

    private Object[] fila(int i) throws Exception {
        // Reads the model, not the view, so sorting does not change which row index i returns.
        DefaultTableModel modelo = campo(dialogo, "modelo");
        Object[] valores = new Object[modelo.getColumnCount()];
        for (int c = 0; c < valores.length; c++) {
            valores[c] = modelo.getValueAt(i, c);
        }
        return valores;
    }

    private String flete(int id) throws Exception {
        // Reads dc_flete through getString, so the result is the database's own text for the
        // stored value.
        try (Connection conn = Conexion.conectar(); Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT dc_flete FROM detalle_compra WHERE dc_id = " + id)) {
            rs.next();
            return rs.getString(1);
        }
    }

    private static String texto(Object form, String nombre) {
        return ((JTextField) campo(form, nombre)).getText();
    }

    @SuppressWarnings("unchecked")
    private static <T> T campo(Object objeto, String nombre) {
        try {
            // getDeclaredField finds only fields declared on the object's own class, not inherited
            // ones.
            Field f = objeto.getClass().getDeclaredField(nombre);
            f.setAccessible(true);
            return (T) f.get(objeto);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the callable on the event thread and waits; an exception it throws is handed back and
     * rethrown on the test thread.
     */
    private static <T> T enEdt(Callable<T> accion) throws Exception {
        AtomicReference<T> resultado = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                resultado.set(accion.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return resultado.get();
    }

    private static <T> T esperar(Callable<T> busqueda) throws Exception {
        // Polls up to 200 times, 50 ms apart, about ten seconds in all, with each check run on the
        // event thread.
        for (int i = 0; i < 200; i++) {
            T encontrado = enEdt(busqueda);
            if (encontrado != null) {
                return encontrado;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no apareció a tiempo");
    }
}
