/*
 * Stand-in for the web services that the SVP terminal app calls (written for this project).
 * The Resimple wallet's WCF IService (R.string.Resimple_url_soap; soap-contract section 8):
 * Validate, Recharge and Check. The requests carry nested DataContract objects (read with Req.at);
 * the answers are read by the app strictly by position, so every answer writes its members in the
 * order the app reads them: Error first (nil = no error, else CodigoError, Mensaje), then the rest.
 * The point of sale is authenticated by Acceso ID/Password (table ResimpleAccesos); wallet users are
 * found by their document number (ResimpleUsuarios); a recharge credits the user's wallet with Amount
 * in whole currency units and answers a new transaction number (ResimpleTransacciones).
 */
package svpserver;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import static svpserver.StandInServer.RESIMPLE;

final class ResimpleMethods {
    private ResimpleMethods() { }

    static final String NS_KIT = "http://schemas.datacontract.org/2004/07/KITS.Presentation.Cash.WCF.External.Entities";

    static void register() {
        StandInServer.registerRaw(RESIMPLE, "Validate", ResimpleMethods::validate);
        StandInServer.registerRaw(RESIMPLE, "Recharge", ResimpleMethods::recharge);
        StandInServer.registerRaw(RESIMPLE, "Check", ResimpleMethods::check);
    }

    /** 8.1: the wallet user of document User: Error, Name, UserID. */
    static String validate(Req r) throws Exception {
        try (Connection c = StandInServer.db()) {
            String error = acceso(c, r, "ValidateRequest");
            if (error != null) return answer("Validate", error, member("Name", null), member("UserID", null));
            List<Map<String, Object>> u = Sql.query(c, "select UserID, Nombre from ResimpleUsuarios where Documento = ?",
                    text(r.at("ValidateRequest", "User")));
            if (u.isEmpty()) {
                return answer("Validate", error(2, "Usuario inexistente en Resimple"), member("Name", null), member("UserID", null));
            }
            return answer("Validate", null, member("Name", u.get(0).get("Nombre")), member("UserID", u.get(0).get("UserID")));
        }
    }

    /** 8.2: credits Amount (whole units) to wallet user UserID: Error, Credit (new credit), TransactionNumber. */
    static String recharge(Req r) throws Exception {
        String req = "ValidateRequest"; // the app wraps Recharge's data in an element of that name
        return CuentasMethods.tx(c -> {
            String error = acceso(c, r, req);
            if (error != null) return answer("Recharge", error, member("Credit", null), member("TransactionNumber", null));
            int userId = integer(r.at(req, "UserID"));
            int amount = integer(r.at(req, "Amount"));
            String referencia = text(r.at(req, "ExternalReference"));
            Object credito = Sql.value(c, "select Credito from ResimpleUsuarios where UserID = ?", userId);
            if (credito == null) error = error(2, "Usuario inexistente en Resimple");
            else if (amount <= 0) error = error(3, "El importe debe ser mayor a cero");
            else if (referencia.isEmpty()) error = error(4, "Falta la referencia externa");
            else if (Sql.value(c, "select Id from ResimpleTransacciones where ExternalReference = ?", referencia) != null) {
                error = error(5, "La referencia externa " + referencia + " ya fue acreditada");
            }
            if (error != null) return answer("Recharge", error, member("Credit", null), member("TransactionNumber", null));
            int id = Sql.insert(c, "insert into ResimpleTransacciones (TransactionNumber, AccesoID, UserID, Amount, ExternalReference,"
                            + " AddressPV, IdPV, NamePV) values (?, ?, ?, ?, ?, ?, ?, ?)", referencia,
                    integer(r.at(req, "Acceso", "ID")), userId, amount, referencia, text(r.at(req, "AddressPV")),
                    integer(r.at(req, "IdPV")), text(r.at(req, "NamePV")));
            String numero = String.valueOf(900000 + id);
            Sql.update(c, "update ResimpleTransacciones set TransactionNumber = ? where Id = ?", numero, id);
            Sql.update(c, "update ResimpleUsuarios set Credito = Credito + ? where UserID = ?", BigDecimal.valueOf(amount), userId);
            Object nuevo = Sql.value(c, "select Credito from ResimpleUsuarios where UserID = ?", userId);
            return answer("Recharge", null, member("Credit", nuevo), member("TransactionNumber", numero));
        });
    }

    /** 8.3: the transaction number of the recharge ExternalReference of UserID: Error, TransactionNumber. */
    static String check(Req r) throws Exception {
        try (Connection c = StandInServer.db()) {
            String error = acceso(c, r, "CheckRequest");
            if (error != null) return answer("Check", error, member("TransactionNumber", null));
            Object numero = Sql.value(c, "select TransactionNumber from ResimpleTransacciones where ExternalReference = ? and UserID = ?",
                    text(r.at("CheckRequest", "ExternalReference")), integer(r.at("CheckRequest", "UserID")));
            if (numero == null) return answer("Check", error(6, "Transacción inexistente"), member("TransactionNumber", null));
            return answer("Check", null, member("TransactionNumber", numero));
        }
    }

    /** The Error member for a refused point of sale, or null when Acceso ID/Password are right. */
    private static String acceso(Connection c, Req r, String req) throws Exception {
        Object ok = Sql.value(c, "select ID from ResimpleAccesos where ID = ? and Password = ?",
                integer(r.at(req, "Acceso", "ID")), text(r.at(req, "Acceso", "Password")));
        return ok == null ? error(1, "Acceso no autorizado") : null;
    }

    private static String error(int codigo, String mensaje) {
        return "<a:Error><a:CodigoError>" + codigo + "</a:CodigoError><a:Mensaje>" + StandInServer.esc(mensaje)
                + "</a:Mensaje></a:Error>";
    }

    private static String member(String name, Object value) {
        return value == null ? "<a:" + name + " xsi:nil=\"true\"/>"
                : "<a:" + name + ">" + StandInServer.esc(StandInServer.text(value)) + "</a:" + name + ">";
    }

    /** <OpResponse><OpResult> with Error (nil when null) first, then the members in order. */
    private static String answer(String op, String error, String... members) {
        StringBuilder sb = new StringBuilder("<").append(op).append("Response xmlns=\"").append(StandInServer.TEMPURI)
                .append("\"><").append(op).append("Result xmlns:a=\"").append(NS_KIT).append("\">")
                .append(error != null ? error : "<a:Error xsi:nil=\"true\"/>");
        for (String m : members) sb.append(m);
        return sb.append("</").append(op).append("Result></").append(op).append("Response>").toString();
    }

    private static String text(String v) {
        return v == null ? "" : v.trim();
    }

    private static int integer(String v) {
        try {
            return v == null || v.trim().isEmpty() ? 0 : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new StandInServer.Fault("Not an integer: " + v);
        }
    }
}
