package seldenex;

/**
 * Objetivo: Classe Principal para Atualizar a POS Virtual de forma automatizada.
 */
public class Main
{
    public static void main(String[] args)
    {
            SeldeNex v_seldenex = new SeldeNex();

        v_seldenex.atualizaAplicativo();
        if (!v_seldenex.getMonitorAtivo()){
            v_seldenex.FinalizaApl();
        }
    }
}
