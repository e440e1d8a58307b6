/*
 * Dialog for editing the seven amount columns of one detalle_compra row. pasardatos must run
 * before the dialog opens: windowOpened copies the static codigo, chofer and proveedor into
 * read-only fields, then loads the chassis and amounts for that dc_id. Guardar parses every amount
 * as BigDecimal, writes all seven in one parameterised UPDATE and closes; Salir closes without
 * writing. COLUMNAS, TITULOS and montos are parallel by index, so the labels, the SELECT list and
 * the UPDATE parameters all follow one order.
 */
package formularios.CompraVehiculo;

import Model.UsuarioVO;

import Util.InterfaceSeguridad;
import Util.utGen;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import jdbc.Conexion;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Because codigo, chofer and proveedor are static, every instance shows the values from the most
 * recent pasardatos call.
 */
public class FormModificarDetalleChile extends JDialog implements InterfaceSeguridad {

    public FormModificarDetalleChile(Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {

        jPanel1 = new JPanel();
        lblTitulo = new JLabel();
        txtId = new JTextField();
        txtChofer = new JTextField();
        txtProveedor = new JTextField();
        txtChasis = new JTextField();
        btnGuardar = new JButton();
        btnSalir = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("MODIFICAR DETALLE DE COMPRA");
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        jPanel1.setLayout(new AbsoluteLayout());

        lblTitulo.setFont(new Font("Arial", 1, 14)); // NOI18N
        lblTitulo.setForeground(new Color(0, 0, 153));
        lblTitulo.setHorizontalAlignment(SwingConstants.CENTER);
        lblTitulo.setText("DETALLE DE COMPRA");
        jPanel1.add(lblTitulo, new AbsoluteConstraints(10, 10, 380, 20));

        // Solo los importes se pueden modificar.
        txtId.setEditable(false);
        txtChofer.setEditable(false);
        txtProveedor.setEditable(false);
        txtChasis.setEditable(false);
        agregarCampo("ID COMPRA:", txtId, 0);
        agregarCampo("CHOFER:", txtChofer, 1);
        agregarCampo("PROVEEDOR:", txtProveedor, 2);
        agregarCampo("CHASIS:", txtChasis, 3);
        // The amounts take layout rows 4 to 10 after the four fixed fields; TOTAL US, i = 6, sits
        // at y = 40 + 10 * 30 = 340.
        for (int i = 0; i < montos.length; i++) {
            montos[i] = new JTextField();
            agregarCampo(TITULOS[i] + ":", montos[i], 4 + i);
        }

        btnGuardar.setFont(new Font("Arial", 1, 12));
        btnGuardar.setText("GUARDAR");
        btnGuardar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnGuardarActionPerformed(evt);
            }
        });
        jPanel1.add(btnGuardar, new AbsoluteConstraints(90, 384, 110, -1));

        btnSalir.setFont(new Font("Arial", 1, 12));
        btnSalir.setText("SALIR");
        btnSalir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSalirActionPerformed(evt);
            }
        });
        jPanel1.add(btnSalir, new AbsoluteConstraints(210, 384, 110, -1));

        getContentPane().add(jPanel1);

        setSize(new Dimension(410, 460));
        setLocationRelativeTo(getParent());
    }

    /**
     * Places a label and its field on layout row fila, each row 30 pixels below the previous one,
     * starting at y = 40; row 3 lands at y = 130.
     */
    private void agregarCampo(String titulo, JTextField campo, int fila) {
        JLabel etiqueta = new JLabel(titulo);
        etiqueta.setFont(new Font("Arial", 1, 12));
        jPanel1.add(etiqueta, new AbsoluteConstraints(20, 40 + fila * 30, 140, 22));
        jPanel1.add(campo, new AbsoluteConstraints(170, 40 + fila * 30, 210, 22));
    }

    /**
     * Runs on the first showing, so pasardatos has to be called before setVisible for its values
     * to appear.
     */
    private void formWindowOpened(WindowEvent evt) {
        txtId.setText(codigo);
        txtChofer.setText(chofer);
        txtProveedor.setText(proveedor);

        // Column names come only from the COLUMNAS constant and the id is bound as a parameter,
        // giving "SELECT dc_chasis, dc_fob, dc_flete, ... dc_totalus FROM detalle_compra WHERE
        // dc_id = ?".
        String sql = "SELECT dc_chasis, " + String.join(", ", COLUMNAS) + " FROM detalle_compra WHERE dc_id = ?";
        try (Connection conn = Conexion.conectar();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            // A null or non-numeric codigo throws here; the catch below only prints it, and the
            // chassis and amounts stay blank, as they also do when no row has that id.
            ps.setInt(1, Integer.parseInt(codigo));
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    txtChasis.setText(rs.getString("dc_chasis"));
                    for (int i = 0; i < montos.length; i++) {
                        // Each amount is read as a double and shown with two decimals, so 900
                        // shows as "900.00", and an SQL NULL, which getDouble reads as 0, shows as
                        // "0.00".
                        montos[i].setText(ut.cambDecimal(rs.getDouble(COLUMNAS[i])));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All amounts are checked before any database work, so a single bad field means nothing is
     * written.
     */
    private void btnGuardarActionPerformed(ActionEvent evt) {
        BigDecimal[] valores = new BigDecimal[montos.length];
        for (int i = 0; i < montos.length; i++) {
            try {
                // An empty field or a comma decimal such as "275,5" makes BigDecimal throw and is
                // reported; "275.5" is accepted as typed.
                valores[i] = new BigDecimal(montos[i].getText().trim());
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(this, "El campo " + TITULOS[i] + " debe ser un número.");
                montos[i].requestFocus();
                return;
            }
        }

        // Joining with " = ?, " yields "dc_fob = ?, dc_flete = ?, ..., dc_totalus = ?", seven
        // placeholders in COLUMNAS order, and the id becomes the eighth.
        String sql = "UPDATE detalle_compra SET " + String.join(" = ?, ", COLUMNAS) + " = ? WHERE dc_id = ?";
        try (Connection conn = Conexion.conectar();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setBigDecimal(i + 1, valores[i]);
            }
            ps.setInt(valores.length + 1, Integer.parseInt(codigo));
            ps.executeUpdate();
            // The dialog closes once the update returns, whatever row count it reports; on an
            // exception it stays open with the typed values.
            dispose();
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "No se pudo guardar el detalle de la compra.");
        }
    }

    private void btnSalirActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Datos de la fila elegida en el listado; se muestran al abrir el formulario. Los dos últimos
     * no se usan aquí.
     */
    public static void pasardatos(String codigo, String chofer, String proveedor, String dato4, String dato5) {
        FormModificarDetalleChile.codigo = codigo;
        FormModificarDetalleChile.chofer = chofer;
        FormModificarDetalleChile.proveedor = proveedor;
    }

    @Override
    public void Login(int usuario, boolean login, UsuarioVO usua) {
        // Only the user number is kept; the flag and the UsuarioVO are not stored.
        this.usuarios = usuario;
    }

    /** Columnas de detalle_compra que se modifican, en el orden de sus títulos. */
    private static final String[] COLUMNAS = {"dc_fob", "dc_flete", "dc_otrosgastos", "dc_desconsolidada",
        "dc_garantia", "dc_gasto_locales", "dc_totalus"};
    /**
     * Indexed like COLUMNAS: the loops walk montos, which is sized from COLUMNAS, and read TITULOS
     * by the same index, so both arrays need the same length.
     */
    private static final String[] TITULOS = {"PRECIO FOB", "FLETE", "OTROS GASTOS", "DESCONSOLIDADA",
        "GARANTIA", "GASTOS LOCALES", "TOTAL US"};
    private static final utGen ut = new utGen();
    private static String codigo;
    private static String chofer;
    private static String proveedor;
    private final JTextField[] montos = new JTextField[COLUMNAS.length];
    private JButton btnGuardar;
    private JButton btnSalir;
    private JPanel jPanel1;
    private JLabel lblTitulo;
    private JTextField txtChasis;
    private JTextField txtChofer;
    private JTextField txtId;
    private JTextField txtProveedor;
    private int usuarios = 0;
}
