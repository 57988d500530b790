package app.pact.com.svptrm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ValidarComposicion {

    /**
     * Only bet codes GA, PL and TE (Ganador, Place, Trio) are examined, case-insensitively. Any
     * other code goes straight to the return. It returns 0 for a valid composition, 1 for a mismatch.
     */
    public int ValidarComposicion(int _Hipodromo, int _Carrera, String _Apuesta, String _Composicion, Clases.GetCaballosReunionSP_Result[] _lstCaballosReunion)
    {
        int iRetorno = 0;

        ArrayList<String> aCaballos1 = new ArrayList<String>();
        ArrayList<String> aCaballos2 = new ArrayList<String>();
        ArrayList<String> aCaballos3 = new ArrayList<String>();
        ArrayList<String> aCaballos4 = new ArrayList<String>();
        ArrayList<ArrayList<String>> aComposicion = new ArrayList<ArrayList<String>>();

        // A character outside this list ends the scan. Digits build a horse number, and the two
        // signs separate numbers.
        List<String> digitosSignos = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "-", "+");
        List<String> digitos = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0");
        List<String> signos = Arrays.asList("-", "+");
        int I = 0;
        int I1 = 0;
        int I2 = 0;
        int nNumeroHasta = 0;
        boolean encontro = false;

        //Inicializa los arreglos
        aCaballos1.clear();
        aCaballos2.clear();
        aCaballos3.clear();
        aCaballos4.clear();

        if(_Apuesta.equalsIgnoreCase("GA") || _Apuesta.equalsIgnoreCase("PL") || _Apuesta.equalsIgnoreCase("TE"))
            //Ganador, Place o Trio
        {
            String cNumero = "";
            String cNumeroAnterior = "";

            Boolean lSignoMas = false;
            Boolean lSignoMenos = false;

            for (I = 1; I <= _Composicion.length(); I++) {
                //Termina con un caracter vacio o que no sea digito ni signo
                if (_Composicion.substring(I - 1, I).isEmpty() || !digitosSignos.contains(_Composicion.substring(I - 1, I))) {
                    break;
                }

                if (digitos.contains(_Composicion.substring(I - 1, I))) {
                    //Concatena el digito
                    cNumero = cNumero.trim() + _Composicion.substring(I - 1, I);
                    // Digits keep accumulating while characters remain. The last digit falls
                    // through so the final number is checked too.
                    if (I < _Composicion.length()) {
                        continue; //Todavia hay caracteres
                    }
                } else if (I == _Composicion.length() || cNumero.isEmpty() && cNumeroAnterior.isEmpty()) {
                    //Un signo al final (o al principio) es un error
                    //Serial Composition Mismatch
                    return 1;
                }

                // A number is complete here, so it is checked against the reunion before the next
                // one starts.
                if (!cNumero.isEmpty()) {

                    if(lSignoMas)
                    {
                        //Signo mas

                        //Desde el siguiente hasta el numero por registrar (cNumero).
                        I1 = Integer.parseInt(cNumeroAnterior) + 1;
                        nNumeroHasta = Integer.parseInt(cNumero);
                        for (; I1 <= nNumeroHasta; I1++) {

                            //Busca el caballo en la reunion
                            encontro = false;
                            // Linear scan per number. The break leaves I2 on the matching entry,
                            // which the lines below read.
                            for(I2 = 0; I2 < _lstCaballosReunion.length; I2++) {
                                if (_lstCaballosReunion[I2].Hipodromo == _Hipodromo &&
                                        _lstCaballosReunion[I2].Carrera == _Carrera &&
                                        Integer.parseInt(_lstCaballosReunion[I2].Caballo) == I1){
                                    encontro  = true;
                                    break;
                                }
                            }
                            if(encontro){
                                if ("Retirado".equals(_lstCaballosReunion[I2].Estado)) {
                                    //Serial Compostion Mismatch
                                    return 1;
                                }
                                if(!aCaballos1.contains(Integer.toString(I1))){
                                    aCaballos1.add(Integer.toString(I1));
                                }else{
                                    return 1;
                                }
                            }else{
                                //Serial Compostion Mismatch
                                return 1;
                            }
                        }
                        lSignoMas = false;
                    }else {
                        //Busca el caballo en la reunion
                        encontro = false;
                        // A match requires the same Hipodromo and Carrera as the arguments. The
                        // break keeps I2 on that entry.
                        for(I2 = 0; I2 < _lstCaballosReunion.length; I2++) {
                            if (_lstCaballosReunion[I2].Hipodromo == _Hipodromo &&
                                    _lstCaballosReunion[I2].Carrera == _Carrera &&
                                    cNumero.equals(_lstCaballosReunion[I2].Caballo)){
                                encontro  = true;
                                break;
                            }
                        }
                        if(encontro){
                            if ("Retirado".equals(_lstCaballosReunion[I2].Estado)) {
                                //Serial No Atendido --> Caballo Retirado
                                //Serial Compostion Mismatch
                                return 1;
                            }
                            // A horse listed twice in one composition is rejected with return 1.
                            if(!aCaballos1.contains(cNumero)){
                                aCaballos1.add(cNumero);
                            }else{
                                //Serial Compostion Mismatch
                                return 1;
                            }
                            lSignoMenos = false;
                        }else{
                            //Serial Composition Mismatch
                            return 1;
                        }
                    }
                    //Guarda el ultimo caballo valido
                    cNumeroAnterior = cNumero;
                    // cNumeroAnterior keeps the last accepted horse as the start of a following
                    // range. cNumero is cleared so the next digits begin a new number.
                    cNumero = "";
                } else if (lSignoMenos) {
                    //No hay numero despues del signo menos
                    //Serial Composition Mismatch
                    return 1;
                } else if (lSignoMas) {
                    //No hay numero despues del signo mas
                    //Serial Composition Mismatch
                    return 1;
                }
                lSignoMas = _Composicion.substring(I - 1, I).equals("+");
                lSignoMenos = _Composicion.substring(I - 1, I).equals("-");
            }

        }

        return iRetorno;
    }
}
