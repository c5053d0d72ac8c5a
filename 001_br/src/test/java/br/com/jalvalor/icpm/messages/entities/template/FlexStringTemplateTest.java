/*
 * Checks template strings and their parameters. The first test encodes four texts and expects
 * FlexStringTemplate to record the alphabet index listed beside each, and to decode the same text.
 * The texts add characters step by step, ending with accented letters that give UTF8_INDEX. The
 * second test encodes mixed template parameters and expects each to decode with the kind that
 * matches its value.
 */
package br.com.jalvalor.icpm.messages.entities.template;

import static org.junit.Assert.assertEquals;

import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import org.junit.Test;

public class FlexStringTemplateTest {

    @Test
    public void smallestAlphabetIsPickedAndTextKept() {
        String[] texts = {
            "ASSINE \\x0 DE \\x1.\\n\\c\\i\\r\\0",
            "VALOR = $ 100,00 (\"A\")!",
            "Assine o documento \\x0 de {\\x1}: ok?",
            "Assinatura de \\x0: ação",
        };
        int[] indexes = {
            FlexStringTemplate.BASE45_INDEX, FlexStringTemplate.BASE57_INDEX,
            FlexStringTemplate.BASE100_INDEX, FlexStringTemplate.UTF8_INDEX,
        };
        for (int i = 0; i < texts.length; i++) {
            UperOutputStream out = new UperOutputStream();
            new FlexStringTemplate(texts[i]).encode(out);
            FlexStringTemplate decoded = new FlexStringTemplate();
            decoded.decode(new UperInputStream(out.toByteArray()));
            // The index recorded in the encoding is the alphabet chosen for the text, compared
            // with the expected one for the same position.
            assertEquals(indexes[i], decoded.getIndex());
            assertEquals(texts[i], decoded.getString());
        }
    }

    @Test
    public void templateParamsKeepTheirKinds() {
        // The kinds below follow the values: 200 gives INT8, 300 INT16, 70000 INT32, and the
        // Boolean gives INPUT.
        TemplateParams params = TemplateParams.of(new Object[] {"text", 200, 300, 70000, Boolean.FALSE});
        UperOutputStream out = new UperOutputStream();
        params.encode(out);
        TemplateParams decoded = (TemplateParams) new TemplateParams().decode(new UperInputStream(out.toByteArray()));
        assertEquals(params, decoded);
        int[] kinds = {TemplateParam.TEXT_INDEX, TemplateParam.INT8_INDEX, TemplateParam.INT16_INDEX,
            TemplateParam.INT32_INDEX, TemplateParam.INPUT_INDEX};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], decoded.get(i).getIndex());
        }
    }
}
