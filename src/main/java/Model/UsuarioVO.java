package Model;

/**
 * Usuario del sistema; los formularios solo lo reciben en Login.
 */
public class UsuarioVO {
}
