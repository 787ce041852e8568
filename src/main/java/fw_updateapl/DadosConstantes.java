package fw_updateapl;

import java.io.File;

/**
 * Objetivo: Constantes do atualizador e da resposta do Web Service
 */
public class DadosConstantes
{
    public static final String SEPARADOR_ARQUIVO        = File.separator;
    public static final String SEPARADOR_PARAM_RESPOSTA = "\\|";  // Expressao regular: '|'
    public static final String SEPARADOR_MSG_RESPOSTA   = "\\|";  // Expressao regular: '|'
    public static final String ARQ_BANDEIRA             = "bandeira.txt";

    // Posicoes na resposta de 15 campos do Web Service
    public static final int RETORNO_WS = 0;
    public static final int MSG_RET_WS = 1;
    public static final int CUPOM_WS   = 2;

    public static final String RETORNO_OK_WS = "00";

    // Consulta de dados de atualizacao: codigo da mensagem e do processamento
    public static final String ConsUpdateCodMens = "0800";
    public static final String ConsUpdateCodProc = "990000";
}
