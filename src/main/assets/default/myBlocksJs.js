/**
 * JavaScript generators for the blocks of myBlocks.json (Blockly's JavaScript generator).
 * Each block gives a call named after its type, with its field as argument; a block with
 * statement inputs wraps the code of each in a function argument.
 */
'use strict';

(function () {
  var FIELDS = ['number', 'time', 'music', 'param'];
  var STATEMENTS = ['while_do', 'if_do', 'else_do'];
  var types = Blockly.Blocks ? Object.keys(Blockly.Blocks) : [];
  types.forEach(function (type) {
    Blockly.JavaScript[type] = function (block) {
      var args = [];
      FIELDS.forEach(function (name) {
        if (block.getField(name)) {
          args.push(JSON.stringify(block.getFieldValue(name)));
        }
      });
      STATEMENTS.forEach(function (name) {
        if (block.getInput(name)) {
          args.push('function () {\n' + Blockly.JavaScript.statementToCode(block, name) + '}');
        }
      });
      return type + '(' + args.join(', ') + ');\n';
    };
  });
})();
